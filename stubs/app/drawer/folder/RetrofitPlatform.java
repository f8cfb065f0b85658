// Stand-in for Retrofit's Platform on Android: callbacks on the main thread, the plain call adapter (returns the call), no extra converters.
package app.drawer.folder;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public final class RetrofitPlatform extends DefaultMethodInvoker {
    public static final RetrofitPlatform PLATFORM = new RetrofitPlatform();

    public Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }

    public List<ServiceMethod.CallAdapter> defaultCallAdapterFactories(Executor callbackExecutor) {
        // Ignores callbackExecutor; Retrofit's DefaultCallAdapterFactory wraps the call so
        // callbacks run on it.
        return Collections.singletonList(call -> call);
    }

    public int defaultConverterFactoriesSize() {
        return 0;
    }

    public List<Object> defaultConverterFactories() {
        return Collections.emptyList();
    }
}
