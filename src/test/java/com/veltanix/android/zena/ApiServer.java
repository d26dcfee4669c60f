package com.veltanix.android.zena;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the stub API server (stubs/server) once per JVM on 127.0.0.1 and points the app at it
 * through the "zena.api" setting. Its store file holds the bookings, devices and receipts.
 */
public class ApiServer {

    public static File store;

    public static synchronized void start() throws Exception {
        if (System.getProperty("zena.api") == null) {
            store = File.createTempFile("zena-store", ".json");
            store.delete();
            System.setProperty("zena.api", launch("stubs/server/seed.json", store));
        }
    }

    /**
     * Starts a server of the given seed and store, and gives its base URL.
     */
    public static String launch(String seed, File store) throws Exception {
        Process process = new ProcessBuilder("python3", "stubs/server/api_server.py", "--seed", seed,
                "--store", store.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        return "http://127.0.0.1:" + line.split(" ")[1];
    }

    /**
     * Forgets every booking, device and receipt.
     */
    public static void reset() {
        store.delete();
    }

    public static JSONObject read() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
    }

    public static void write(JSONObject state) throws Exception {
        File written = new File(store.getPath() + ".test");
        Files.write(written.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(written.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
