// Stand-in for the FLEXlm licence-server client library (com.macrovision.flexlm), which no
// registry serves; only the members this project calls. No FLEXlm client is in this build: every
// licence source is refused.
package com.macrovision.flexlm;

/**
 * Name and version of a requested feature.
 */
public class FeatureSpecifier {

  private final String name;

  private final String version;

  public FeatureSpecifier(final String name, final String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name + " " + version;
  }
}
