package it.gm.tm;

/**
 * A product status, only returned by TMGetStatus* natives, which nothing calls.
 */
public class JCHMP_SP_TrailMapStatus {
}
