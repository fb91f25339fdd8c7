package signin;

/**
 * Adds a result callback hook and an explicit disconnect to Api.Client.
 */
public interface SignInClient extends com.google.android.gms.common.api.Api.Client
{

    public abstract void setResultCallback(com.google.android.gms.signin.internal.ISignInCallbacks callbacks);

    public abstract void disconnect();
}
