/*
 * Stand-in for the device's MX framework service interface (com.symbol.mxmf), which no registry serves:
 * only the call the app makes. The framework service itself is the device's, not rebuilt here.
 */
package com.symbol.mxmf;

interface IMxFrameworkService {
    /** Processes a provisioning document and returns the processed document. */
    String processXML(String xml);
}
