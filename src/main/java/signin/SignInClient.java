package signin;

/**
 * Adds a result callback hook and an explicit disconnect to g1.a_2.f_2.
 */
public interface SignInClient extends g1.a_2.f_2
{

    public abstract void setResultCallback(w1.c_2 callbacks);

    public abstract void disconnect();
}
