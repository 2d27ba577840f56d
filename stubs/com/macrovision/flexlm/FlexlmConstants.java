// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * Constants of the client library; the project uses none of them.
 */
public interface FlexlmConstants {
}
