package errors;

/**
 * Body of the process error screen for image and video errors.
 */
public class MediaErrorFragment extends ProcessErrorFragment {
}
