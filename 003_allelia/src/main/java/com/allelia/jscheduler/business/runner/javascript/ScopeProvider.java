/*
 * Declares a single accessor for the Rhino scope a script runs in.
 */
package com.allelia.jscheduler.business.runner.javascript;

import org.mozilla.javascript.Scriptable;

public interface ScopeProvider
{
    public Scriptable getScope();
}
