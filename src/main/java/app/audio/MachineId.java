/*
 * Builds a HardwareId from a per-platform source chosen by PlatformUtils.getOsType(). On Windows
 * it runs a wmic query for the BIOS serial and falls back to a registry query for MachineGuid. On
 * Mac it takes the volume UUID from diskutil output, and on Unix it uses the hardware address and
 * name of a physical network interface. The result is null when the Windows or Mac branch fails or
 * when the OS type has no case.
 */
package app.audio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class MachineId {
    /**
     * Private so the class is only used through its static method.
     */
    private MachineId() {
    }

    public static HardwareId getMachineId() {
        switch (PlatformUtils.getOsType()) {
            case WIN: {
                String out = null;
                try {
                    // Only an IOException from starting or reading the process moves on to the
                    // registry fallback. A command that runs but prints nothing still yields a
                    // BIOS HardwareId holding that text.
                    return new HardwareId(readWindowsBiosSerial(), HardwareId.IdType.BIOS);
                } catch (IOException ex) {
                    out = null;
                    try {
                        return new HardwareId(readWindowsMachineGuid(), HardwareId.IdType.REG);
                    } catch (IOException ex1) {
                        out = null;
                        // Both Windows sources threw. The dialog has a null parent and is modal,
                        // so the caller blocks until it is dismissed, and the method then returns
                        // null.
                        JOptionPane.showMessageDialog(null, "Error: MS-42", "WARNING",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
            break;
            case MAC:
                try {
                    String searchString = "Volume UUID:";

                    Process process = Runtime.getRuntime().exec("/usr/sbin/diskutil info /");
                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));
                    String line;
                    // The first output line containing the label is used, and the loop returns
                    // from inside. If no line matches, the loop falls through to break and the
                    // method returns null.
                    while ((line = input.readLine()) != null) {
                        char[] charArray = line.toCharArray();
                        if (line.contains(searchString)) {
                            // end starts just past the label. The loop then advances it over plain
                            // spaces only, so for "Volume UUID:   X" the substring becomes "X".
                            // The trim afterwards also strips tabs and trailing whitespace.
                            int end = line.indexOf(searchString) + searchString.length();
                            for (int i = end; i < line.length(); i++) {
                                if (charArray[i] == ' ') {
                                    end++;
                                } else {
                                    break;
                                }
                            }
                            return new HardwareId(line.substring(end, line.length()).trim(), HardwareId.IdType.DISK);
                        }
                    }
                } catch (IOException e) {
                }
                break;
            case UNIX: {
                // machineId stays null when no interface qualifies, and the HardwareId is still
                // built with that null value.
                String machineId = null;
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    NetworkInterface currentInterface = null;
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface nextInterface = networkInterfaces.nextElement();
                        // Virtual, loopback and address-less interfaces are skipped, because
                        // getHardwareAddress returns null for interfaces without one.
                        if (!nextInterface.isVirtual() && !nextInterface.isLoopback()
                                && nextInterface.getHardwareAddress() != null) {
                            if (currentInterface == null) {
                                currentInterface = nextInterface;
                                // The raw address bytes are decoded with the platform charset
                                // rather than written as hex, and the interface name (for example
                                // "eth0") is appended. The result is stable only while the same
                                // interface keeps the lowest index.
                                machineId = new String(currentInterface.getHardwareAddress());
                                machineId += currentInterface.getName();
                                continue;
                            }
                            // prefer the physical interface with the lowest index
                            if (currentInterface.getIndex() > nextInterface.getIndex()) {
                                currentInterface = nextInterface;
                                machineId = new String(currentInterface.getHardwareAddress());
                                machineId += currentInterface.getName();
                            }
                        }
                    }
                } catch (SocketException ex) {
                    // On a SocketException, whatever machineId was chosen before the failure is
                    // still returned.
                    Logger.getLogger(MachineId.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Unlike the other branches, the Unix branch always returns a HardwareId object.
                return new HardwareId(machineId, HardwareId.IdType.MAC);
            }
        }
        return null;
    }

    /**
     * Returns every stdout line of the command, joined with no separator, including any header
     * text the command prints. The builder starts at capacity 0 and grows as lines are appended.
     */
    private static String readWindowsBiosSerial() throws IOException {

        Process process = Runtime.getRuntime().exec(
                "wmic bios get serialnumber");
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
        StringBuilder stringBuilder =
                new StringBuilder(0);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the whole query output concatenated, not only the GUID value. The caller wraps that
     * full text in the HardwareId.
     */
    private static String readWindowsMachineGuid() throws IOException {

        Process process = Runtime.getRuntime().exec(
                "reg query HKLM\\SOFTWARE\\Microsoft\\Cryptography /v MachineGuid");
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
        StringBuilder stringBuilder =
                new StringBuilder(0);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }
}
