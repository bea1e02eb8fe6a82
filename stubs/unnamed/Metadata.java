// Stand-in for kotlin.Metadata (the Kotlin class-metadata annotation) with its decompiled element names.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for kotlin.Metadata (the Kotlin class-metadata annotation) with its decompiled element names; it has no
 * meaning to the Kotlin compiler here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Metadata {

    int kind() default 1;

    int[] metadataVersion() default {};

    int[] bytecodeVersion() default {};

    String[] data1() default {};

    String[] data2() default {};
}
