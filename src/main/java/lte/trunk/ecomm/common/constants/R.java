package lte.trunk.ecomm.common.constants;

/**
 * An empty class that is generated at each application. In most of the cases, an application would not have any resources but it'll
 * still generate R.java
 */
public final class R
{
    private R()
    {
    };
}
