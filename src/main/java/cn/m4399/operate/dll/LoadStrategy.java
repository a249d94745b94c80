/*
 * Each constant turns a context into a DLLImplApk and hands it to the progress callback. Builtin
 * uses classes compiled into the host, Internal extracts an apk bundled in the assets, and
 * External gets one through DllSource. The non-builtin strategies fall back to loadBuiltinImpl on
 * a missing descriptor, a failed extraction or any Throwable. Every result carries AlResult.OK, so
 * callers detect a total failure only by null data. External reports from inside DllSource's
 * callback and records its load and instantiation steps with DLLTrack under one track id.
 */
package cn.m4399.operate.dll;

import android.content.Context;

import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.security.Sign;

/**
 * The strategy of loading implementation of sdk.
 */
public enum LoadStrategy {
    /**
     * This is the builtin implementation of sdk.
     */
    Builtin {
        @Override
        void load(Context context, AlProgress<DLLImplApk> progress) {
            // The data is null if even the builtin object cannot be created.
            progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
        }
    },

    /**
     * Load the implementation from the internal which come from sdk and apply it if needed.
     */
    Internal {
        @Override
        void load(Context context, AlProgress<DLLImplApk> progress) {
            // Passed to setImplInfo below. A fallback to loadBuiltinImpl creates a separate id of
            // its own.
            final String trackId = createTrackId();
            DllDescriptor desc = DllAssets.readDescriptor(context);
            DLL.log.v("Internal DLL: read descriptor json {0}", desc);

            if (desc == null) {
                progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
                return;
            }

            // Extract the embedded apk of sdk.
            boolean replaced =
                    DllAssets.extractAssets(context, desc.implApkName, desc.workspace);
            DLL.log.v("Internal DLL: extract assets {0}", desc);
            // When extractAssets returns false, the bundled apk is not used.
            if (!replaced) {
                progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
                return;
            }

            // Create implemented apk and object.
            DLLImplApk implApk;
            Object implObject;
            try {
                // Create implementation apk
                implApk = DllImplLoader.createImplApk(context, desc);

                // Create implementation object.
                implObject = DllImplLoader.newImplObject(implApk.getClassLoader(), desc.getImplClassName());
                // name() here is "Internal", and the version comes from the bundled descriptor.
                implApk.setImplInfo(name(), desc.versionName, desc.versionCode, trackId, implObject);

                DLL.log.v("Internal DLL: create implementation success");

                progress.onFinished(new AlResult<>(AlResult.OK, implApk));
            } catch (Throwable e) {
                DLL.log.e("Internal DLL: create implementation apk failed", e);
                progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
            }
        }
    },

    /**
     * Load the implementation from external location.
     */
    External {
        @Override
        void load(final Context context, final AlProgress<DLLImplApk> progress) {
            // Create tracking ID.
            final String trackId = createTrackId();

            // Prepare the implementation apk.
            DllSource.prepare(trackId, new AlProgress<DllDescriptor>() {
                @Override
                public void onFinished(AlResult<DllDescriptor> result) {
                    // A failed prepare gives no usable apk, so the builtin implementation is
                    // delivered instead.
                    if (!result.success()) {
                        progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
                        return;
                    }

                    // Relies on DllSource delivering a DllSourceInfo; the cast sits outside both
                    // try blocks.
                    final DllSource.DllSourceInfo source = (DllSource.DllSourceInfo) result.data();

                    // Load the implementation apk.
                    DLLTrack track = DLLTrack.startLoadApk(trackId)
                            .descriptor(source)
                            .param("implApk", source.getImplApkPath());
                    // Loading is tracked in two phases, apk then object, and each phase ends its
                    // own track as OK or BAD before any fallback.
                    DLLImplApk implApk;
                    try {
                        implApk = DllImplLoader.createImplApk(context, source);
                        track.end(new AlResult<>(AlResult.OK));
                    } catch (Throwable e) {
                        DLL.log.e("External DLL: loadApk implementation apk failed", e);
                        track.end(new AlResult<>(AlResult.BAD, e.getMessage()));
                        progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
                        return;
                    }

                    // Instantiate the implementation object.
                    Object implObject;
                    // A new track is opened, so a failure in instantiation is recorded separately
                    // from the apk load.
                    track = DLLTrack.startCreateObject(trackId)
                            .descriptor(source);
                    try {
                        implObject = DllImplLoader.newImplObject(implApk.getClassLoader(), source.getImplClassName());
                        implApk.setImplInfo(name(),
                                source.versionName, source.versionCode, trackId, implObject);
                        // Records the concrete class actually created by the loaded apk.
                        track.param("implObject", implObject.getClass().getName()).end(new AlResult<>(AlResult.OK));
                        progress.onFinished(new AlResult<>(AlResult.OK, implApk));
                    } catch (Throwable e) {
                        DLL.log.e("External DLL: create external implementation object failed", e);
                        track.end(new AlResult<>(AlResult.BAD, e.getMessage()));
                        progress.onFinished(new AlResult<>(AlResult.OK, loadBuiltinImpl(context)));
                    }
                }
            });
        }
    };

    /**
     * Each implementation reports through progress.onFinished; External does so asynchronously.
     */
    abstract void load(Context context, AlProgress<DLLImplApk> progress);

    /**
     * Uses the singleton supplied with the host context and the default descriptor's QuitGame
     * class. The result is always labelled Builtin, even when called as a fallback from another
     * constant. It returns null if instantiation throws.
     */
    protected DLLImplApk loadBuiltinImpl(Context context) {
        final String trackId = createTrackId();
        DllDescriptor desc = DllDescriptor.createDefault();

        final DLLImplApk implApk = DLLImplApk.singleton().supply(context);
        try {
            Object implObject = DllImplLoader.newImplObject(implApk.getClassLoader(), desc.getImplClassName());
            implApk.setImplInfo(Builtin.name(), desc.versionName, desc.versionCode, trackId, implObject);
        } catch (Throwable e) {
            DLL.log.e("create builtin implementation object failed", e);
            return null;
        }

        return implApk;
    }

    /**
     * The md5 of the SDK id followed by the current milliseconds. Two calls in the same
     * millisecond produce the same id.
     */
    protected String createTrackId() {
        // Append current time to id.
        return Sign.md5(SdkInfoProvider.getInstance().id() + System.currentTimeMillis());
    }
}
