/*
 * Installs once a SecurityManager that allows every permission but turns System.exit into a
 * SecurityException while any frame from the app's package is on the stack.
 */
package com.org.telefondatalite;

import java.security.Permission;

/** System.exit из кода приложения не завершает JVM тестов, а бросает SecurityException. */
final class ExitTrap {

	static void install() {
		// If any security manager is already set, including one from an earlier call, this one is
		// not installed.
		if (System.getSecurityManager() != null) {
			return;
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					// Test classes share the package prefix and match too; only the manager's own
					// anonymous class is skipped. An exit with no matching frame goes ahead.
					if (e.getClassName().startsWith("com.org.telefondatalite.")
							&& !e.getClassName().equals(ExitTrap.class.getName() + "$1")) {
						throw new SecurityException("System.exit(" + status + ")");
					}
				}
			}
		});
	}
}
