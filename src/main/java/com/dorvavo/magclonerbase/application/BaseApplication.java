/*
 * Creates the Dagger component once in onCreate, binding the application itself as its Context;
 * getComponent returns null until then.
 */
package com.dorvavo.magclonerbase.application;

import android.app.Application;

public class BaseApplication extends Application {

	private AppComponent component;

	@Override
	public void onCreate() {
		super.onCreate();
		component = DaggerAppComponent.factory().create(this);
	}

	public AppComponent getComponent() {
		return component;
	}
}
