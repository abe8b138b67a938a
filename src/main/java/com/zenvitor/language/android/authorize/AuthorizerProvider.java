/*
 * Hands out a lazily created shared provider, which lazily creates one Google and one Facebook
 * authorizer. Repeated calls on the same provider return the same authorizer objects.
 */
package com.zenvitor.language.android.authorize;

public class AuthorizerProvider {
    private static AuthorizerProvider instance;

    public static AuthorizerProvider getInstance(){
        if(instance == null){
            instance = new AuthorizerProvider();
        }
        return instance;
    }

    private GoogleAuthorizer googleAuthorizer;
    private FacebookAuthorizer facebookAuthorizer;

    public GoogleAuthorizer getGoogleAuthorizer(){
        if(googleAuthorizer == null){
            googleAuthorizer = new GoogleAuthorizer();
        }
        return googleAuthorizer;
    }

    public FacebookAuthorizer getFacebookAuthorizer() {
        if (facebookAuthorizer == null) {
            // FacebookAuthorizer's constructor initializes the Facebook SDK, so that happens on
            // the first call here rather than when the provider is created.
            facebookAuthorizer = new FacebookAuthorizer();
        }
        return facebookAuthorizer;
    }
}
