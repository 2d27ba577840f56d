/*
 * Stand-in for NmToken of the typed-DOM toolkit's DTD model (de.jaltalio.cs.uebb.tools.dtd), which no
 * registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.dtd;

/** Name token of an enumerated attribute type.
 */
public class NmToken {
  private final String token;

  /** @param token the name token. */
  public NmToken(String token) {
    this.token = token;
  }

  public String toString() {
    return token;
  }
}
