package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation that assort field bean and container field to tell the mapping relations, for format: <br/>
 * -----------------------------------------<br/>
 * |  id   |  len  |   order1   | order2    |<br/>
 * -----------------------------------------<br/>
 * source just like:<br/>
 * ——————————————————————————————————
 <dl>
 <dd>@ContainerFieldInject(bitPos = 3)</dd>
 <dd>public boolean isXXXXXXX;</dd>
 <dd>@ContainerFieldInject(bitPos = 2)</dd>
 <dd>public boolean isXXXXXXX;</dd>
 <dd>@ContainerFieldInject(bitPos = 1)</dd>
 <dd>public boolean isXXXXXXX;</dd>
 <dd>@ContainerFieldInject(bitPos = 20)</dd>
 <dd>public boolean isXXXXXXX;</dd>
 </dl>
 * ——————————————————————————————————<br/>
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface ContainerFieldInject {
    /**
     * bit position, start from 1
     */
    int bitPos() default -1;

    /**
     * name of this injection -> optional
     */
    String name() default "";
}
