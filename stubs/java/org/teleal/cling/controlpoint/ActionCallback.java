// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// Calls the action on the implementation of the service that offers it, in this process: each
// argument of its @UpnpAction method takes the input of its @UpnpInputArgument name.
package org.teleal.cling.controlpoint;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalService;

import java.lang.reflect.Method;

public abstract class ActionCallback implements Runnable {
    private final ActionInvocation invocation;

    protected ActionCallback(ActionInvocation invocation) {
        this.invocation = invocation;
    }

    @Override
    public void run() {
        String name = invocation.getAction().getName();
        Object implementation = ((LocalService<?>) invocation.getAction().getService()).getManager().getImplementation();
        try {
            for (Method method : implementation.getClass().getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(UpnpAction.class)) {
                    Object[] args = new Object[method.getParameterTypes().length];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = invocation.getInput(((UpnpInputArgument) method.getParameterAnnotations()[i][0]).name());
                    }
                    method.invoke(implementation, args);
                    success(invocation);
                    return;
                }
            }
            failure(invocation, null, "No action " + name);
        } catch (Exception e) {
            failure(invocation, null, String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
