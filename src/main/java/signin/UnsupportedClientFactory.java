package signin;

import android.content.Context;
import android.os.Looper;

final class UnsupportedClientFactory extends g1.a_2.a_3
{

    @Override
    public final g1.a_2.f_2 a(Context context, Looper looper, i1.b_2 settings, Object obj, g1.f_2.a_2 callbacks, g1.f_2.b_2 listener)
    {
        android.support.v4.media.session.b_2.a(obj);
        int i = com.google.android.gms.signin.internal.a_2.M;
        // Throwing null raises a NullPointerException, so this factory never returns a client.
        throw null;
    }
}
