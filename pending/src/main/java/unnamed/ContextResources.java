/*
 * Wraps a base Resources and keeps its Context only weakly. getDrawable returns the drawable
 * looked up by id, and when both that drawable and the Context still exist, it first passes
 * context, id and drawable to one more call.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextResources extends ie2 {

    public final WeakReference<Context> contextRef;

    public ContextResources(Context context, Resources base) {
        super(base);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Drawable getDrawable(int id) {
        Drawable drawable = this.a(id);
        Context ctx = this.contextRef.get();
        if(drawable != null && ctx != null) {
            be2.g().w(ctx, id, drawable);
        }

        return drawable;
    }
}
