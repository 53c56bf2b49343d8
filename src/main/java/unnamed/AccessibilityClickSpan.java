/*
 * Makes a text span that, when clicked, asks an accessibility node to perform an action and
 * identifies itself by spanId.
 */
package unnamed;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickSpan extends ClickableSpan {

	public final int spanId;
	public final AccessibilityNodeInfoCompat host;
	public final int action;

	public AccessibilityClickSpan(int spanId, AccessibilityNodeInfoCompat info, int action) {
		this.spanId = spanId;
		this.host = info;
		this.action = action;
	}

	@Override
	public void onClick(View widget) {
		Bundle args = new Bundle();
		// The span id travels in the action arguments, so the node can tell which clickable span
		// was activated.
		args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
		host.performAction(action, args);
	}
}
