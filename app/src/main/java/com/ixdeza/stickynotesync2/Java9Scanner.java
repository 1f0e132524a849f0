package com.ixdeza.stickynotesync2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.module.ModuleReader;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds the classes of a package of this module through the module's reader.
 *
 */
public class Java9Scanner {

    /**
     * @param packageName Name of the package
     * @return The classes of the package and its subpackages, loaded but not initialised
     */
    public static List<Class<?>> getClasses(String packageName) {
        Module module = Java9Scanner.class.getModule();
        String prefix = packageName.replace('.', '/') + '/';
        try (ModuleReader reader = module.getLayer().configuration().findModule(module.getName())
                .orElseThrow().reference().open()) {
            return reader.list()
                    .filter(name -> name.startsWith(prefix) && name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .map(Java9Scanner::load)
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, false, Java9Scanner.class.getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
