package unnamed;

/**
 * Restores the host's visibility unless the layer's panel exists and is visible.
 */
final class UiVisibilityRestorer implements Runnable {

    private UiVisibilityListener parent;

    UiVisibilityRestorer(UiVisibilityListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        if ((parent.host.layer.panel == null) || !parent.host.layer.panel.visible) {
            parent.host.restoreVisibility();
        }
    }
}
