package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

import org.junit.rules.ExternalResource;

import unnamed.Preferences;

/**
 * Test rule: compiles and runs stubs/BackendStub.java in this JVM on port 18080, the SDK's
 * default domain (res string sdk_domain_prod), and waits for the app's background calls.
 */
public final class Backend extends ExternalResource {
    private static Class<?> stubClass;
    private final Path seed;
    private Object stub;

    public Backend() {
        this(Path.of("stubs", "backend-seed.json"));
    }

    /** The stand-in seeded from another data file. */
    public Backend(Path seed) {
        this.seed = seed;
    }

    @Override
    protected void before() throws Exception {
        stub = start(seed);
    }

    @Override
    protected void after() {
        try {
            call("stop");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Object start(Path seed) throws Exception {
        if (stubClass == null) {
            File out = new File("target/backend-stub");
            out.mkdirs();
            int rc = ToolProvider.getSystemJavaCompiler()
                    .run(null, null, null, "-d", out.getPath(), "stubs/BackendStub.java");
            if (rc != 0) throw new IllegalStateException("BackendStub does not compile");
            ClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
            stubClass = loader.loadClass("BackendStub");
        }
        Method start = stubClass.getMethod("start", int.class, Path.class);
        return start.invoke(null, 18080, seed);
    }

    public Object call(String name, Object... args) throws Exception {
        for (Method m : stubClass.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(stub, args);
        }
        throw new NoSuchMethodException(name);
    }

    public String verificationCode(String verificationId) throws Exception {
        return (String) call("verificationCode", verificationId);
    }

    /** The bodies the stand-in's fire-and-forget endpoints received of that kind. */
    public List<?> received(String kind) {
        return (List<?>) callUnchecked("received", kind);
    }

    /** The bytes the stand-in holds under the key of a pre-signed upload, or null. */
    public byte[] blob(String key) {
        return (byte[]) callUnchecked("blob", key);
    }

    /** A GET of the stand-in's path as the signed-in user: the answer's body. */
    public String get(String path) {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(call("baseUrl") + path).openConnection();
            get.setRequestProperty("Authorization", Preferences.getInstance().getAccessToken());
            assertEquals(200, get.getResponseCode());
            try (InputStream body = get.getInputStream()) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object callUnchecked(String name, Object... args) {
        try {
            return call(name, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
