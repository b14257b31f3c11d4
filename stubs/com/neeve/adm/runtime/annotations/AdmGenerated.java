// Stand-in for the messaging platform: marks a class as produced by the data model generator.
package com.neeve.adm.runtime.annotations;

public @interface AdmGenerated {
    String encoding() default "";
    String compatLevel() default "";
    String admVersion() default "";
    String date() default "";
    String buildInfo() default "";
}
