/*
 * Parses device information XML into DeviceInfoResponse, either from the bundled asset
 * xml/devices.xml or from a given stream, and derives a set of models from it. getAssets opens the
 * asset and hands the stream to getResponse, which reads it as text and deserializes it with
 * Simple XML; failures are logged and yield null. setAuMarketMailTypeModels then stores, in a
 * DeviceStore, the models of devices that have a mail type.
 */
package com.lanretix.android.welsavio.connection.file;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.DeviceStore;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * DeviceInfo XML送信リクエスト親クラス
 */
public class BaseDeviceInfoRequest extends XmlRequestBase<DeviceInfoResponse>
{
    private static final String TAG = BaseDeviceInfoRequest.class.getSimpleName();

    public BaseDeviceInfoRequest(int timeout)
    {
        super(timeout);
    }

    protected static DeviceInfoResponse getAssets(Context context)
    {
        // A null context yields null without touching assets.
        if (context == null)
        {
            return null;
        }
        DeviceInfoResponse response = null;
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream is = context.getAssets().open("xml/devices.xml"))
        {
            response = getResponse(is);
        }
        catch (Exception e)
        {
            DebugLog.error(TAG, "[getAssets]", e);
        }
        return response;
    }

    @Override
    public Class<DeviceInfoResponse> clazz()
    {
        return DeviceInfoResponse.class;
    }

    protected static DeviceInfoResponse getResponse(InputStream is)
    {
        String xml = FileUtils.readStream(is);
        // Empty input skips parsing and returns null.
        if (StringUtils.isNotEmpty(xml))
        {
            try
            {
                // strict=false lets the parse ignore XML elements and attributes that
                // DeviceInfoResponse does not map.
                DeviceInfoResponse serializer = new Persister().read(DeviceInfoResponse.class, xml, false);
                DebugLog.debug(TAG, "xml data\n" + serializer.toString());
                return serializer;
            }
            catch (Exception e)
            {
                DebugLog.error(TAG, "[getResponse]", e);
            }
        }
        return null;
    }

    protected static void setAuMarketMailTypeModels(final List<DeviceInfoResponse.Device> devices, DeviceStore target)
    {
        // Devices with a non-empty mail type contribute their model, and duplicate models collapse
        // into one entry.
        HashSet<String> result = new HashSet<String>()
        {{
            for (DeviceInfoResponse.Device device : devices)
            {
                if (StringUtils.isNotEmpty(device.getMailType()))
                {
                    add(device.getModel());
                }
            }
        }};
        target.setCachedModels(result);
    }

    @Override
    public String getUrl()
    {
        return null;
    }

}
