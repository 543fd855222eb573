package unnamed;

/** A PipFilter that also keeps the layers last handed to it (its GL thread never runs in tests). */
public class LayerRecorder extends PipFilter {
	public PipLayer source, mask, camera;

	@Override
	void setLayers(PipLayer source, PipLayer mask, PipLayer camera) {
		this.source = source;
		this.mask = mask;
		this.camera = camera;
		// Passes the layers on so PipFilter's own handling still runs.
		super.setLayers(source, mask, camera);
	}
}
