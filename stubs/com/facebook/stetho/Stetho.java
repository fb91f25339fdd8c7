// Stand-in for the Stetho debug bridge, which the app starts only when its manifest asks for it:
// the members the app calls; initialize() opens nothing.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider();
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider();
    }

    public static void initialize(Initializer initializer) {
    }

    public static final class DumperPluginsProvider {
    }

    public static final class InspectorModulesProvider {
    }

    public static final class Initializer {
    }

    public static final class InitializerBuilder {
        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }
}
