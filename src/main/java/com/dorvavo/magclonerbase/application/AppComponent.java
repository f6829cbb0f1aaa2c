/*
 * Dagger component, one per app, that builds its graph from NetworkModule plus a Context bound
 * when the factory creates it. Its inject methods fill the @Inject fields of the popups and the
 * login controller. The singleton-scoped classes it provides, such as ApiRequests, LoginManager
 * and MagazineManager, are single instances shared by everything this component injects.
 */
package com.dorvavo.magclonerbase.application;

import android.content.Context;

import com.dorvavo.magclonerbase.login.LoginController;
import com.dorvavo.magclonerbase.network.NetworkModule;
import com.dorvavo.magclonerbase.ui.popups.PopupIssue;
import com.dorvavo.magclonerbase.ui.popups.PopupLoginRegister;
import com.dorvavo.magclonerreader.ui.PopupBase;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

@Singleton
@Component(modules = NetworkModule.class)
public interface AppComponent {

	void inject(PopupBase popup);
	void inject(PopupIssue popup);
	void inject(PopupLoginRegister popup);
	void inject(LoginController controller);

	@Component.Factory
	interface Factory {
		AppComponent create(@BindsInstance Context context);
	}
}
