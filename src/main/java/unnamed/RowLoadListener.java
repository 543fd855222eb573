/*
 * Receives each parsed category row from EffectListLoader on the UI thread.
 */
package unnamed;

public interface RowLoadListener {
	
	public void onRowLoaded(EffectCategory category);

}
