// Stand-in for the datatransport CCT backend factory, which the backend registry creates by its class name.
package com.google.android.datatransport.cct

/**
 * Implements no BackendFactory, unlike datatransport's.
 */
class CctBackendFactory
