/*
 * Adapts a ClickHandler to OnViewClickListener, forwarding each accepted view together with the
 * viewId fixed at construction.
 */
package razerdp.library.click;

import android.view.View;

import com.sina.mail.lib.common.binding.OnViewClickListener;

public final class ClickListener implements OnViewClickListener {

    public interface ClickHandler {
        void onViewClick(int viewId, View view);
    }

    final ClickHandler handler;
    final int viewId;

    public ClickListener(ClickHandler handler, int viewId){
        this.handler = handler;
        this.viewId = viewId;
    }

    @Override
    public void accept(View view) {
        // handler is dereferenced on every click, so it must be non-null.
        handler.onViewClick(viewId, view);
    }
}
