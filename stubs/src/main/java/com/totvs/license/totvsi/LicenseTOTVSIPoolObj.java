/* Stand-in for the licence server client (a licence service that can't be had here): it always refuses. */
package com.totvs.license.totvsi;

/** A licence borrowed for one request; the refusing client never hands one out. */
public class LicenseTOTVSIPoolObj {
}
