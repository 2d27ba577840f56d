package com.norlator.util;

import com.norlator.ui.ErrorDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;

/**
 * <p>
 * The UUIDManager creates universal unique identifiers (UUIDs).
 * </p>
 * <p>
 * Currently the creation of UUIDs is based on the UID-Class.
 * <br>
 * This implementation adds the local IP-address.
 * </p>
 * <p>
 * The implementation is a singleton-pattern (UUIDManager.SINGLETON).
 * </p>
 * <p>
 * <u>Example:</u><br>
 * <code>
 * UUIDManager userIDGenerator = UUIDManager.SINGLETON;
 * userIDGenerator.getNewUUID();
 * userIDGenerator.getNewUUID();
 * </code>
 * </p>
 */
public class UUIDManager {

    //
    // public member variables
    //
    public static UUIDManager SINGLETON = new UUIDManager();

    //
    // protected member variables
    //

    /**
     * The local IP-address of this machine.
     */
    protected static InetAddress _address = null;

    //
    // static initializer
    //

    /**
     * Inits the local IP-address of this machine.
     */
    static {
        // If the lookup fails, _address stays null and IDs consist of the UID string only.
        _address = null;
        try {
            _address = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            // A failed lookup only shows a warning, and the class still loads.
            ErrorDialog ed = new ErrorDialog();
            ed.warning("There is no IP address asigned for this machine. " +
            		"Therfore no UUIDs can be generated. UIDs will be used instead!");
        } catch (SecurityException e) {
            ErrorDialog ed = new ErrorDialog();
            ed.warning("The security manager vetoes to get the IP address for " +
            		"this machine. Therfore no UUIDs can be generated. UIDs will " +
            		"be used instead!");
        }
    }

    //
    // constructors
    //
    protected UUIDManager() {
    }

    //
    // public methods
    //

    /**
     * Returns a universal unique identifier.
     * 
     * @return A universal unique identifier.
     */
    public synchronized String getNewUUID() {
        final UID   uid = new UID();
        String    s = "";

        if (null != _address) {
            byte    b[] = _address.getAddress();
            for (int i = 0; i < b.length; i++) {
                s = s + (new Byte(b[i])).longValue() + "-";
            }
        }
        s = s + uid.toString();
        return (s);
    }
}
