/*
 * Command-line program that checks out one license for a feature, prints its notice, the days
 * until it expires and the host id type, then waits for the return key and checks the license in
 * again. The arguments are the feature name, an optional version and an optional license path.
 * While the connection is set up, a heartbeat listener is registered that prints a line if
 * reconnecting fails.
 */
package com.norlator.util.lic.flexlm;

import com.macrovision.flexlm.ConnectionData;
import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatAdapter;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HostId;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.VendorInfo;

import java.io.IOException;

// Basic example demonstrates fundamental battery of FlexLM API calls
public class BasicExample implements FlexlmConstants {

  private static final String defPath = "@localhost&license.lic";

  private static final String defVersion = "1.0";

  public final static void main(final String[] argv) {
    FeatureSpecifier fs = null;
    License lic = null;

    // Without a feature name there is nothing to check out, so the usage text is printed and the
    // program exits with status 1.
    if (argv.length < 1) {
      usage();
      System.exit(1);
    }

    String version = null;

    if (argv.length > 1) {
      version = argv[1];
    } else {
      version = BasicExample.defVersion;
    }

    try {

      final ConnectionData connData = new ConnectionDataAdapter() {

        @Override
        public void initHeartbeat(final Heartbeat hb) {
          hb.addHeartbeatListener(new HeartbeatAdapter() {

            @Override
            public void reconnectFailed(final HeartbeatEvent e) {
              System.out.println("reconnectFailed for License of feature "
                    + e.getFeature().getName());
            }
          });
        }

      };

      // A third argument, when given, replaces defPath; the connection data carries the heartbeat
      // setup defined above.
      final LicenseSource licSrc = LicenseSource.createLicenseSource(
            argv.length > 2 ? argv[2] : defPath, getVendorInfo(), connData);

      fs = new FeatureSpecifier(argv[0], version);

      lic = new License(fs, licSrc);

      lic.checkout(1);

      final Feature feat = lic.getFeature();
      final String notice = feat.getNotice();
      final HostId hostId = feat.getHostId();

      System.out.println(argv[0] + " checked out (Notice: " + notice + ")");

      if (hostId != null) {
        final boolean evaluation = hostId.toString().equals("DEMO");
      }
      System.out.println("expires in days: " + feat.daysUntilExpiration());
      System.out.println("HostId type: "
            + (hostId != null ? hostId.getType() : "?"));

      System.out.print("Hit return to check in: ");
      try {
        // Blocks until a byte arrives on standard input; a read error is ignored and checkin still
        // runs.
        System.in.read();
      } catch (final IOException e) {
      }
      lic.checkin();
      System.out.print("TTspec checked in");

    } catch (final FlexlmException fe) {
      System.out.println(fe.getMessage());
      System.exit(1);
    }
  }

  private static void usage() {
    System.out
          .println("usage: BasicExample <featurename> [version] [lic-path]");
    System.out.println("  version defaults to 1.0");
    System.out.println("  lic-path defaults to " + BasicExample.defPath);
  }

  private static VendorInfo getVendorInfo() {

    VendorInfo vInfo = null;

    try {
      vInfo = new TTECHInfo();
    } catch (final FlexlmException e) {

      // Only the message is kept, and because the exception is unchecked, the FlexlmException
      // handler in main does not catch it.
      throw new RuntimeException(e.getMessage());
    }

    return vInfo;
  }
}
