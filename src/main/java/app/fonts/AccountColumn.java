package app.fonts;

/**
 * Receives the outcome of one typeface request from FontLoader.
 */
interface AccountColumn {
    void onResult(FontLoader.TypefaceResult result);
}
