/*
 * Binds the inherited datasourceAspect pointcut to method executions of types under app.dao and
 * its subpackages, keeping the body DBAspect gives it.
 */
package app.sdp.core.datasource;

import org.aspectj.lang.annotation.Pointcut;

public class DbConfDaoAspect extends DBAspect{

	    
	    
	    @Override
	    @Pointcut("execution(* app.dao..*.*(..))")
        protected void datasourceAspect() {
	    	super.datasourceAspect();
        }

	    
}
