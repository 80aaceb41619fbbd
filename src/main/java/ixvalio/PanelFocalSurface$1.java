package ixvalio;


/**
 * Holds no members and no behaviour.
 */
class PanelFocalSurface$1 {
}
