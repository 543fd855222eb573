/*
 * One store row: its title, the column count for its grid, and a template type, where "feature"
 * selects a pager row in CategoryAdapter. Its effects are attached after construction through
 * setEffects.
 */
package unnamed;

import java.util.ArrayList;

public class EffectCategory {
	
	String name;
	 ArrayList<EffectItem> effects;
	int columns;
	public String templateType;
	
 	public EffectCategory(String name, int columns, String templateType)
 	{
 		this.name = name;
 		this.columns = columns;
 		this.templateType = templateType;
 	}

	public String getName() {
		return name;
	}

	public ArrayList<EffectItem> getEffects() {
		return effects;
	}

	public void setEffects(ArrayList<EffectItem> effects) {
		this.effects = effects;
	}
	public int getColumns()
	{
		return columns;
	}
       
}
