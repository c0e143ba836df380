// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// Builds a local service from a class's @UpnpService annotation and its @UpnpAction methods.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.binding.LocalServiceBindingException;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDAServiceType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AnnotationLocalServiceBinder {
    public <T> LocalService<T> read(Class<T> clazz) throws LocalServiceBindingException {
        UpnpService service = clazz.getAnnotation(UpnpService.class);
        if (service == null) {
            throw new LocalServiceBindingException("Not a @UpnpService: " + clazz.getName());
        }
        List<String> actions = new ArrayList<>();
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(UpnpAction.class)) {
                actions.add(method.getName());
            }
        }
        UpnpServiceType type = service.serviceType();
        return new LocalService<>(new UDAServiceType(type.value(), type.version()),
                service.serviceId().value(), actions);
    }
}
