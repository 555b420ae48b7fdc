// Stand-in for the DseeLab device SDK (not the real SDK): the SDK's checked exception.
package com.dseelab.pov;

public class PovException extends Exception {
}
