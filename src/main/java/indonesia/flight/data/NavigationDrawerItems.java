/*
 * Bundles a drawer entry's title, icon resource id and Intent to launch as public fields.
 */
package indonesia.flight.data;

import android.content.Intent;

public class NavigationDrawerItems {
	public String title;
    public int icon_id;
    public Intent intent;

	public NavigationDrawerItems(int icon_id, String title, Intent intent) {
		this.title = title;
        this.icon_id = icon_id;
        this.intent = intent;
	}
}
