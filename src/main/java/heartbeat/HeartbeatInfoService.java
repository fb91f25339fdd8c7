package heartbeat;

import Z1.F_2;
import Z1.c_2;
import Z1.e_2;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.t_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import heartbeat.g_2;
import heartbeat.j_2;
import heartbeat.q_2;
import heartbeat.r_2;
import w2.b_2;

/**
 * Stores heartbeats and serves them back as one encoded payload; both the store and the read run
 * on the injected executor.
 */
public class HeartbeatInfoService
    implements HeartbeatInfoProvider, j_2
{

    private final Executor executor;
    private final w2.b_2 storageProvider;
    private final w2.b_2 userAgentProvider;
    private final Context context;
    private final Set heartbeatSources;
    /**
     * Runs under the instance lock, so a store cannot interleave with buildHeartbeatPayload
     * reading and clearing the same storage.
     */
    private Void storeHeartbeat()
    {
        synchronized(this)
        {
            ((q_2)storageProvider.get()).g(System.currentTimeMillis(), ((M2.i_2)userAgentProvider.get()).a());
            return null;
        }
    }

    public static c_2 component()
    {
        // The executor is registered under this qualified key, and createInstance must look it up
        // with the same key.
        F_2 qualified = F_2.a(Y1.a_2.class, Executor.class);
        return c_2.f(HeartbeatInfoService.class, HeartbeatInfoProvider.class, j_2.class).b(Z1.r_2.j(Context.class)).b(Z1.r_2.j(U1.f_2.class)).b(Z1.r_2.m(g_2.class)).b(Z1.r_2.l(M2.i_2.class)).b(Z1.r_2.i(qualified)).e(container -> createInstance(qualified, container)).c();
    }

    private static HeartbeatInfoService createInstance(F_2 qualified, e_2 container)
    {
        return new HeartbeatInfoService((Context)container.a(Context.class), ((U1.f_2)container.a(U1.f_2.class)).o(), container.b(g_2.class), container.d(M2.i_2.class), (Executor)container.c(qualified));
    }

    private static q_2 createStorage(Context context, String s)
    {
        return new q_2(context, s);
    }

    private HeartbeatInfoService(Context context, String s, Set set, w2.b_2 provider, Executor executor1)
    {
        // Each get() on this provider builds a new q_2 from the same context and key.
        this(() -> createStorage(context, s), set, executor1, provider, context);
    }

    HeartbeatInfoService(w2.b_2 provider, Set set, Executor executor1, w2.b_2 provider1, Context context1)
    {
        storageProvider = provider;
        heartbeatSources = set;
        executor = executor1;
        userAgentProvider = provider1;
        context = context1;
    }

    @Override
    public x1.l_2 getHeartbeatsTask()
    {
        // When t_2.a(context) is false, nothing is scheduled and the task completes with an empty
        // string.
        if(!t_2.a(context))
            return x1.o_2.e("");
        else
            return x1.o_2.c(executor, () -> buildHeartbeatPayload());
    }

    private String buildHeartbeatPayload()
        throws IOException, JSONException
    {
        synchronized(this)
        {
            q_2 storage = (q_2)storageProvider.get();
            List list = storage.c();
            // Storage is cleared before the payload is encoded, so entries already read are not
            // returned again even if encoding later throws.
            storage.b();
            JSONArray jsonarray = new JSONArray();
            for(int i = 0; i < list.size(); i++)
            {
                r_2 result = (r_2)list.get(i);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("agent", result.c());
                jsonobject.put("dates", new JSONArray(result.b()));
                jsonarray.put(jsonobject);
            }
            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("heartbeats", jsonarray);
            // Resulting shape: {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}.
            jsonobject1.put("version", "2");
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // Payload is gzipped, then Base64 encoded
            try(Base64OutputStream base64outputstream = new Base64OutputStream(bytearrayoutputstream, 11))
            {
                // try-with-resources closes the gzip stream first, which writes its trailer, then
                // closes the Base64 stream, which flushes its last block; the byte array holds the
                // full string only after both have closed.
                try(OutputStream gzipoutputstream = new GZIPOutputStream(base64outputstream))
                {
                    gzipoutputstream.write(jsonobject1.toString().getBytes("UTF-8"));
                }
            }
            return bytearrayoutputstream.toString("UTF-8");
        }
    }

    public x1.l_2 triggerStoreHeartbeat()
    {
        // With no registered heartbeat sources nothing is stored, and the task completes with
        // null.
        if(heartbeatSources.size() <= 0)
            return x1.o_2.e(null);
        if(!t_2.a(context))
            return x1.o_2.e(null);
        else
            return x1.o_2.c(executor, () -> storeHeartbeat());
    }

}
