package lte.trunk.tapp.poc.service;

/**
 * Interface to check whether the current call is under the process of upgrading to emergency call.
 */
interface UpgradeToEmergencyChecker
{
    /**
     * Whether the current call is under the process of upgrading to emergency call.
     * 
     * @return true if current call is under the process of upgrading to emergency call; otherwise
     *         return false.
     */
    boolean isUpgradeToEmergency();
}
