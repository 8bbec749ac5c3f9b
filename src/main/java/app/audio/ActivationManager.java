/*
 * Keeps one process-wide license mode, FREE or ACTIVE, and moves it between the two. A check loads
 * an encrypted response file using a key hashed from the machine id and OS name. It accepts the
 * file only if the device id stored in it equals the one rebuilt on this machine. Activation sends
 * the key, product, user and device id to a remote service on a worker thread and waits at most
 * one minute. A positive reply is saved under the same key, so later checks find it. Every state
 * change goes through setState, which notifies the registered listener.
 */
package app.audio;

import com.ixtavik.htl.icons.Icons;
import com.ixtavik.htl.system.activation.model.ActivationResponseModel;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public final class ActivationManager implements ActivationService {

    /**
     * Lock used only while lazily creating the single instance.
     */
    private static final Object instanceLock = new Object();
    private static ActivationManager instance = null;
    /**
     * Overrides the default key-file path used by checkActivation; it stays null until setKeyPath
     * receives a non-empty value.
     */
    private String keyPath = null;
    private ActivationDialog dialog;
    /**
     * Starts as FREE and only becomes ACTIVE after a matching stored response is found or a remote
     * activation succeeds.
     */
    private LicenseMode state = LicenseMode.FREE;
    private ActivationListener activationListener = null;
    /**
     * The bundle named "info" sits in the package of Icons, with dots turned into slashes; its
     * values are hex text that hexToText turns back into characters.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle(Icons.class.getPackage().getName().replace(".", "/") + "/info");

    private ActivationManager() {
    }

    /**
     * The null test is repeated inside the lock so that two threads passing the outer test
     * together still create only one manager.
     */
    public static ActivationManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {                    
                    instance = new ActivationManager();
                }
            }
        }
        return instance;
    }

    public void setDialog(ActivationDialog activationDialog) {
        this.dialog = activationDialog;
    }

    public ActivationDialog getDialog() {
        return dialog;
    }

    /**
     * A null or empty path is ignored, so the previously set path (or the default) stays in use.
     */
    public void setKeyPath(String keyPath) {
        if (keyPath != null && !keyPath.isEmpty()) {
            this.keyPath = keyPath;
        }
    }

    /**
     * Runs a fresh check each time and opens the dialog only while the result is FREE; the dialog
     * must have been set beforehand.
     */
    public void showDialog() {        
        if (checkActivation(true, "wqerfaawe", BitDepth.BIT_64) == LicenseMode.FREE) {            
            this.dialog.setVisible(true);
        }
    }

    /**
     * Retourne l'état de l'activation.
     */
    public LicenseMode getState() {
        return state;
    }

    /**
     * The listener receives getInstance(), which is this same object, because the private
     * constructor is only called from getInstance.
     */
    private void setState(LicenseMode sysmode) {
        this.state = sysmode;

        if (this.activationListener != null) {
            this.activationListener.onStateChanged(ActivationManager.getInstance());
        }
    }

    /**
     * Définit l'écouteur sur le changement d'état.
     */
    public void setActivationListener(ActivationListener listener) {
        this.activationListener = listener;
    }

    /**
     * Gives ACTIVE only when the file loads, is marked activated and carries this machine's device
     * id; an IOException or a mismatch leaves FREE. setState runs even when the mode is unchanged,
     * so the listener hears every check.
     */
    private LicenseMode checkActivation(boolean forceCheck, String userId, Object bitDepth) {
        state = LicenseMode.FREE;        
        // An explicit keyPath wins; otherwise the path is built from two hex-decoded bundle
        // entries.
        String appDataPath = keyPath != null ? keyPath : PlatformUtils.getAppFilePath(hexToText(bundle.getString("na")), hexToText(bundle.getString("kfe")));
        try {
            // The key must equal the one activate used when saving, so a file is read with a key
            // derived from the current machine id and OS name.
            ActivationResponseModel model = EncryptedSerializer.load(appDataPath, ActivationResponseModel.class, generateKey());
            if (model != null && model.isActivated() && model.getInstance().equals(buildDeviceId())) {
                state = LicenseMode.ACTIVE;
            }
        } catch (IOException ex) {
            state = LicenseMode.FREE;
        }
        setState(state);
        return state;
    }

    /**
     * Hashes the machine id and the OS name into the storage key.
     */
    private String generateKey() {
        // Each update pairs a hex-decoded label with a value, and digestHex returns the combined
        // hash as hex text.
        final ShaDigester keyGen = new ShaDigester();
        keyGen.update(hexToText(bundle.getString("ckD")), MachineId.getMachineId().getMachineId());
        keyGen.update(hexToText(bundle.getString("ckC")), PlatformUtils.getOsName());
        return keyGen.digestHex();
    }

    /**
     * Reads the input two characters at a time as one hex byte each; for example "4142" becomes
     * "AB". An empty input gives an empty string, and an odd length makes substring throw.
     */
    private String hexToText(String hex) {
        final StringBuilder output = new StringBuilder(0);
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Yields "<OS type>-<id type code>-<first 10 key chars>", dropping the middle part when the
     * code is empty. checkActivation compares against this value and activate sends it, so
     * changing the format stops saved activations from matching.
     */
    private String buildDeviceId() {
        HardwareId hardwareId = MachineId.getMachineId();
        StringBuilder builder = new StringBuilder(0);
        builder.append(PlatformUtils.getOsType().name());

        if (!hardwareId.getIdType().getCode().isEmpty()) {
            builder.append("-");
            builder.append(hardwareId.getIdType().getCode());
        }

        builder.append("-");
        builder.append(generateKey().substring(0, 10));
        return builder.toString();
    }

    @Override
    public boolean activate(ActivationRequest model, ActivationCallback callback) {
        // Part 1 of the key picks which service is contacted, "I" or "D".
        final String subKey = model.getKey().getPart(1);
        final ClientBuilder builder = ClientBuilder.newBuilder();
        final Client client = builder.build();
        // Resets to FREE before anything else, so listeners see FREE for the whole attempt and
        // after any failure.
        setState(LicenseMode.FREE);
        
        // A key without that part fails at once, without any network call.
        if (subKey == null) {
            callback.onResult(false);
            return false;
        }        

        final Callable<ActivationResponseModel> activationCallable = new Callable<ActivationResponseModel>() {
            public ActivationResponseModel fetchActivation() throws Exception {
                String link = "";
                // Upper-casing lets "i" and "d" select the same services as "I" and "D".
                switch (subKey.toUpperCase()) {
                    case "I":
                        link = hexToText(bundle.getString("iL"));
                        break;
                    case "D":
                        link = hexToText(bundle.getString("dL"));
                        break;
                }

                // Sends a GET asking for JSON. The query carries two fixed name/value pairs from
                // the bundle plus the device id, product id, full key text and user id. The reply
                // is mapped into an ActivationResponseModel.
                return client
                        .target(link)
                        .queryParam(hexToText(bundle.getString("aAK")), hexToText(bundle.getString("aAV")))
                        .queryParam(hexToText(bundle.getString("aBK")), hexToText(bundle.getString("aBV")))
                        .queryParam(hexToText(bundle.getString("aCK")), buildDeviceId())
                        .queryParam(hexToText(bundle.getString("aDK")), model.getProductId())
                        .queryParam(hexToText(bundle.getString("aEK")), model.getKey().toString())
                        .queryParam(hexToText(bundle.getString("aFK")), model.getUserId())
                        .request("application/json")
                        .get(ActivationResponseModel.class);
            }

            @Override
            public ActivationResponseModel call() throws Exception {
                return fetchActivation();
            }
        };

        // The blocking HTTP call runs on its own thread so the wait below can be cut off by a
        // timeout.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Future<ActivationResponseModel> activationFuture = executorService.submit(activationCallable);
        ActivationResponseModel response;

        try {
            // Waits up to one minute; interruption, an exception thrown by the request, or the
            // timeout all end in FREE and a false result.
            response = activationFuture.get(1, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            setState(LicenseMode.FREE);
            callback.onResult(false);
            return false;
        }

        // Only an activated reply is persisted, encrypted with the same machine-derived key that
        // checkActivation later uses.
        if (response != null && response.isActivated()) {
            String appDataPath = PlatformUtils.getAppFilePath(hexToText(bundle.getString("na")), hexToText(bundle.getString("kfe")));
            try {
                EncryptedSerializer.save(appDataPath, response, generateKey());
            } catch (IOException ex) {
                // A failed save is only logged; the mode still becomes ACTIVE for this run, though
                // a later check may not find the file.
                Logger.getLogger(ActivationManager.class.getName()).log(Level.SEVERE, null, ex);
            }
            setState(LicenseMode.ACTIVE);
        }

        if (callback != null) {
            callback.onResult(response != null && response.isActivated());
        }

        return response != null && response.isActivated();
    }
}
