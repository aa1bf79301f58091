/*
 * Checked exception for data source errors, created empty, with a message, or wrapping another
 * exception as its cause.
 */
package app.sdp.core.exception;

public class SDPDatasourceException extends Exception{
     private static final long serialVersionUID = 1L;
     public SDPDatasourceException() {

     }
     public SDPDatasourceException(String excepinfo) {
         super(excepinfo);  
     }
     public SDPDatasourceException(Exception e) {
    	 super(e);
     }
}
