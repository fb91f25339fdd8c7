/*
 * Records app heartbeats and turns them into a compressed payload, published as a Firebase
 * component. triggerStoreHeartbeat queues a write of the current time and user agent on the
 * background executor. getHeartbeatsTask queues a read that drains storage into a versioned JSON
 * document, gzips it and Base64-encodes it. Both do nothing while the device user is locked. Both
 * storage paths synchronize on this instance, so a write cannot slip between a drain's read and
 * delete.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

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


public class HeartbeatInfoService
    implements HeartbeatInfoProvider, HeartbeatInfo
{

    /**
     * Background-qualified executor on which both store and drain tasks run.
     */
    private final Executor executor;
    private final Provider storageProvider;
    private final Provider userAgentProvider;
    private final Context context;
    /**
     * HeartBeatConsumer instances from the component container. Only its size is read; an empty
     * set stops triggerStoreHeartbeat from storing anything.
     */
    private final Set heartbeatSources;
    /**
     * Returns Void so it can serve as the Callable given to Tasks.call.
     */
    private Void storeHeartbeat()
    {
        synchronized(this)
        {
            ((HeartbeatStorage)storageProvider.get()).storeHeartbeat(System.currentTimeMillis(), ((UserAgentPublisher)userAgentProvider.get()).getUserAgent());
            return null;
        }
    }

    /**
     * Registers the service under its own class and both interfaces. The context, FirebaseApp,
     * user-agent provider and background executor are required, while the consumer set may be
     * empty.
     */
    public static Component component()
    {
        Qualified<Executor> qualified = Qualified.qualified(Background.class, Executor.class);
        return Component.builder(HeartbeatInfoService.class, HeartbeatInfoProvider.class, HeartbeatInfo.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(HeartBeatConsumer.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(qualified)).factory(container -> createInstance(qualified, container)).build();
    }

    /**
     * Passes the FirebaseApp's persistence key into storage creation.
     */
    private static HeartbeatInfoService createInstance(Qualified<Executor> qualified, ComponentContainer container)
    {
        return new HeartbeatInfoService(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class), container.get(qualified));
    }

    private static HeartbeatStorage createStorage(Context context, String persistenceKey)
    {
        return new HeartbeatStorage(context, persistenceKey);
    }

    private HeartbeatInfoService(Context context, String persistenceKey, Set heartbeatSources, Provider userAgentProvider, Executor executor)
    {
        // Each get() on this provider builds a new HeartbeatStorage from the same context and key.
        this(() -> createStorage(context, persistenceKey), heartbeatSources, executor, userAgentProvider, context);
    }

    /**
     * Accepts any storage provider instead of building one from a context and key.
     */
    HeartbeatInfoService(Provider storageProvider, Set heartbeatSources, Executor executor, Provider userAgentProvider, Context context)
    {
        this.storageProvider = storageProvider;
        this.heartbeatSources = heartbeatSources;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }

    /**
     * Otherwise the payload is built on the executor, and an IOException or JSONException thrown
     * while building makes the returned task fail.
     */
    @Override
    public Task getHeartbeatsTask()
    {
        // When UserManagerCompat.isUserUnlocked(context) is false, nothing is scheduled and the task completes with an empty
        // string.
        if(!UserManagerCompat.isUserUnlocked(context))
            return Tasks.forResult("");
        else
            return Tasks.call(executor, () -> buildHeartbeatPayload());
    }

    /**
     * Before compression the text has the shape heartbeats: [ {agent, dates}, ... ], version: "2",
     * with one entry per stored result; with nothing stored the array is empty.
     */
    private String buildHeartbeatPayload()
        throws IOException, JSONException
    {
        synchronized(this)
        {
            HeartbeatStorage storage = (HeartbeatStorage)storageProvider.get();
            List list = storage.getAllHeartbeats();
            // The entries are deleted as soon as they are read, before the JSON is built.
            storage.deleteAllHeartbeats();
            JSONArray jsonarray = new JSONArray();
            for(int i = 0; i < list.size(); i++)
            {
                HeartBeatResult result = (HeartBeatResult)list.get(i);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("agent", result.getUserAgent());
                jsonobject.put("dates", new JSONArray(result.getUsedDates()));
                jsonarray.put(jsonobject);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", jsonarray);
            payload.put("version", "2");
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // Payload is gzipped, then Base64 encoded
            try(Base64OutputStream base64outputstream = new Base64OutputStream(bytearrayoutputstream, 11))
            {
                try(OutputStream gzipoutputstream = new GZIPOutputStream(base64outputstream))
                {
                    gzipoutputstream.write(payload.toString().getBytes("UTF-8"));
                }
            }
            // Both streams are closed by this point, gzip first and then Base64, so the gzip
            // trailer and the last encoded bytes are already in the array; the result is ASCII
            // text.
            return bytearrayoutputstream.toString("UTF-8");
        }
    }

    /**
     * Returns an already completed task with a null result when no consumer is registered or the
     * user is locked; otherwise the write runs on the executor.
     */
    public Task triggerStoreHeartbeat()
    {
        if(heartbeatSources.size() <= 0)
            return Tasks.forResult(null);
        if(!UserManagerCompat.isUserUnlocked(context))
            return Tasks.forResult(null);
        else
            return Tasks.call(executor, () -> storeHeartbeat());
    }

}
