package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientFactory extends g1.a_2.a_3
{

    @Override
    public final g1.a_2.f_2 a(Context context, Looper looper, i1.b_2 settings, Object obj, g1.f_2.a_2 callbacks, g1.f_2.b_2 listener)
    {
        // Throws ClassCastException if the options object is not a SignInOptions.
        obj = (SignInOptions)obj;
        g1.a_2.f_2 client = new com.google.android.gms.signin.internal.a_2(context, looper, true, settings, com.google.android.gms.signin.internal.a_2.l0(settings), callbacks, listener);
        return client;
    }
}
