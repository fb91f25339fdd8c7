package com.lanretix.android.welsavio.connection.file;

import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Device information XML (the bundled xml/devices.xml or the server copy), read by Simple XML:
 * categories of devices, each category naming its OS and kind. A document without categories
 * does not count as a success.
 */
@Root(name = "root")
public class DeviceInfoResponse extends AbsAPIResponse {

    private static final String OS_ANDROID = "android";
    private static final String TYPE_SP = "sp";

    @ElementList(name = "categories", entry = "category", required = false, type = Category.class)
    private List<Category> mCategories;

    public List<Category> getCategories() {
        return mCategories;
    }

    @Override
    public boolean isSuccess() {
        return mCategories != null;
    }

    @Override
    public String toString() {
        return "DeviceInfoResponse{categories=" + mCategories + '}';
    }

    /**
     * One category: its name, OS ("android" ...) and type ("sp" for smartphones ...), and its
     * devices.
     */
    public static class Category {
        @Attribute(name = "name", required = false)
        private String mCategoryName;
        @Attribute(name = "os", required = false)
        private String mOs;
        @Attribute(name = "type", required = false)
        private String mType;
        @ElementList(entry = "device", inline = true, required = false, type = Device.class)
        private List<Device> mDevices;

        public String getCategoryName() {
            return mCategoryName;
        }

        public List<Device> getDevices() {
            return mDevices;
        }

        public boolean isAndroid() {
            return OS_ANDROID.equalsIgnoreCase(mOs);
        }

        public boolean isSP() {
            return TYPE_SP.equalsIgnoreCase(mType);
        }

        @Override
        public String toString() {
            return "Category{name=" + mCategoryName + ", os=" + mOs + ", type=" + mType + ", devices=" + mDevices + '}';
        }
    }

    /**
     * One device: its model code, the product name shown for it, and its market mail type (empty
     * when it has none).
     */
    public static class Device {
        @Element(name = "model", required = false)
        private String mModel;
        @Element(name = "productName", required = false)
        private String mProductName;
        @Element(name = "mailType", required = false)
        private String mMailType;

        public String getModel() {
            return mModel;
        }

        public String getProductName() {
            return mProductName;
        }

        public String getMailType() {
            return mMailType;
        }

        @Override
        public String toString() {
            return "Device{model=" + mModel + ", productName=" + mProductName + ", mailType=" + mMailType + '}';
        }
    }
}
