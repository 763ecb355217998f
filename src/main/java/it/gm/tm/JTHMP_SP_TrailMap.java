package it.gm.tm;

/**
 * A map catalogue, only handed to TMCatalogSave, which nothing calls.
 */
public class JTHMP_SP_TrailMap {
}
