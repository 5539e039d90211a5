/*
 * Picks which video resolutions an encoder may switch to for a target bitrate, on a five-step
 * ladder from 1080P down to QCIF. Setters record the minimum supported resolution, the
 * per-resolution bitrate parameters, the current resolution and an upper limit. Each change to a
 * limit rebuilds the legal list under the object lock. getExpectedResolutions checks that list
 * against each resolution's minimum code rate and turns the result into the steps up or down from
 * the current resolution. The first non-null current resolution also becomes the original one and
 * the default upper limit.
 */
package lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.utils.CommonMethods;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.VideoBitrateParas;

public class AdaptiveResolutionAlgorithm
{
    private static final String TAG = "AdaptiveResAlgm";

    private String        mMinSupportedResolution   = null;

    private VideoRecordingParasOTA  mAlgorithmParas    =  null;

    /**
     * Set once, from the first non-null current resolution; afterwards it only marks that first
     * call and appears in log output.
     */
    private String             mOriginalResolution        =  null;
    private String             mCurrentResolution       =   null;
    private String             mMaxLimitResolution    =  null;

    /**
     * Rebuilt by initLegalResolutions as a contiguous run of the ladder, highest first, and read
     * only under the object lock.
     */
    List<String>  mLegalResolutions                    = new ArrayList<String>();
    /**
     * Fixed reference ladder that getPixelId uses to map a level offset back to a name; its order
     * matches the levels from getIntValueByResolution.
     */
    List<String>  mRefResolutions                       = new ArrayList<String>();

    public AdaptiveResolutionAlgorithm()
    {
        mRefResolutions.clear();
        mRefResolutions.add("1080P");
        mRefResolutions.add("720P");
        mRefResolutions.add("D1");
        mRefResolutions.add("CIF");
        mRefResolutions.add("QCIF");
    }

    public void setMinSupportedResolution(String resolution)
    {
        boolean  isNeedInit = false;
        if (null == resolution)
        {
            MediaLog.e(TAG, "setMinSupportedResolution, ERR, resolution is null");
            return;
        }

        synchronized (this)
        {
            // The list is rebuilt only when the value actually changes; an unchanged value keeps
            // the existing list.
            if(!resolution.equals(mMinSupportedResolution))
            {
                isNeedInit = true;
            }

            mMinSupportedResolution = resolution;
        }

        if (isNeedInit)
        {
            // Called outside the synchronized block because initLegalResolutions takes the lock
            // itself.
            initLegalResolutions();
        }

        return;
    }

    private VideoRecordingParasOTA getAlgorithmParas()
    {
        synchronized (this)
        {
            return mAlgorithmParas;
        }
    }

    public void setAlgorithmParas(VideoRecordingParasOTA paras)
    {
        synchronized (this)
        {
            mAlgorithmParas = paras;
        }

        return;
    }

    private String getCurrentResolution()
    {
        synchronized (this)
        {
            return mCurrentResolution;
        }
    }

    public void setCurrentResolution(String pixelId)
    {
        boolean  isNeedInit = false;
        synchronized (this)
        {
            mCurrentResolution  = pixelId;

            // Only the first non-null call records the original and the max limit; a null first
            // value leaves mOriginalResolution null, so the next call is treated as the first
            // again.
            if (null == mOriginalResolution)
            {
                isNeedInit = true;
                MediaLog.i(TAG, "setCurrentResolution, original pixelId:" + pixelId);
                mOriginalResolution = pixelId;
                // This nested call also rebuilds the legal list when the limit changes; the lock
                // is reentrant, so it can be taken again here.
                setMaxLimitResolution(pixelId);
            }
        }

        if (isNeedInit)
        {
            initLegalResolutions();
        }

        return;
    }

    public void setMaxLimitResolution(String pixelId)
    {
        boolean  isNeedInit = false;

        if (null == pixelId)
        {
            return;
        }

        synchronized (this)
        {
            if (null == mMaxLimitResolution || !mMaxLimitResolution.equals(pixelId))
            {
                isNeedInit = true;
            }

            mMaxLimitResolution = pixelId;
        }
        if (isNeedInit)
        {
            initLegalResolutions();
        }

        return;
    }

    // Keeps only the resolutions between the max limit and the min supported resolution, highest first.
    private void initLegalResolutions()
    {
        boolean  isSupport1080P = true;
        boolean  isSupport720P   = true;
        boolean  isSupportD1       = true;
        boolean  isSupportCIF     = true;
        boolean  isSupportQCIF  = true;

        synchronized (this)
        {
            mLegalResolutions.clear();

            // Until both bounds are known the list stays empty, so getLegalResolutions finds
            // nothing legal.
            if (null == mMaxLimitResolution || null == mMinSupportedResolution)
            {
                return;
            }

            // Each failed match drops one more level from the top, so a max of D1 clears 1080P and
            // 720P; a name outside the ladder clears all five.
            if (!mMaxLimitResolution.equals("1080P"))
            {
                isSupport1080P = false;

                if (!mMaxLimitResolution.equals("720P"))
                {
                    isSupport720P = false;

                    if (!mMaxLimitResolution.equals("D1"))
                    {
                        isSupportD1 = false;

                        if (!mMaxLimitResolution.equals("CIF"))
                        {
                            isSupportCIF = false;

                            if (!mMaxLimitResolution.equals("QCIF"))
                            {
                                isSupportQCIF = false;
                            }
                        }
                    }
                }
            }

            // This walk mirrors the one above from the bottom, so a min of CIF clears QCIF only.
            // Together, max 720P and min CIF leave 720P, D1 and CIF; a max below the min leaves
            // nothing and logs the error below.
            if (!mMinSupportedResolution.equals("QCIF"))
            {
                isSupportQCIF = false;

                if (!mMinSupportedResolution.equals("CIF"))
                {
                    isSupportCIF = false;

                    if (!mMinSupportedResolution.equals("D1"))
                    {
                        isSupportD1 = false;

                        if (!mMinSupportedResolution.equals("720P"))
                        {
                            isSupport720P = false;

                            if (!mMinSupportedResolution.equals("1080P"))
                            {
                                isSupport1080P = false;
                            }
                        }
                    }
                }
            }

            if (isSupport1080P) mLegalResolutions.add("1080P");
            if (isSupport720P) mLegalResolutions.add("720P");
            if (isSupportD1) mLegalResolutions.add("D1");
            if (isSupportCIF) mLegalResolutions.add("CIF");
            if (isSupportQCIF) mLegalResolutions.add("QCIF");

            if (mLegalResolutions.isEmpty())
            {
                MediaLog.e(TAG, "initLegalFormats, ERR, mLegalResolutions is empty, mMinSupportedResolution: "
                        + mMinSupportedResolution + ", mOriginalResolution:" + mOriginalResolution
                        + ", mMaxLimitResolution:" + mMaxLimitResolution);
            }
            return;
        }
    }

    /**
     * Returns null when the current resolution or the parameters are unset, when the lookup fails,
     * or when the best fit is the current resolution itself.
     */
    public List<String> getExpectedResolutions(int expectedBitrate)
    {
        // Each value is read under the lock separately, and both are then used without it.
        String curResolution   = getCurrentResolution();
        VideoRecordingParasOTA  parasOTA  = getAlgorithmParas();

        if (null == curResolution || null == parasOTA )
        {
            MediaLog.e(TAG, "getExpectedResolutions, ERR, curFormat or parasOTA is null");
            return null;
        }

        return getLegalResolutions(expectedBitrate, curResolution, parasOTA);
    }

    private List<String> getLegalResolutions(int bitrate, String curResolution, VideoRecordingParasOTA parasOTA)
    {
        String minSupportRes    = null;
        String originalRes        = null;
        List<String>  outResolutions = null;
        boolean        isFoundMaxResolution = false;
        List<String>     finalResolutions      =  null;
        String                 tmpPixelId;

        if (null == parasOTA || null == curResolution)
        {
            MediaLog.e(TAG, "getLegalResolutions, ERR, parasOTA/curResolution is null");
            return null;
        }

        outResolutions = new ArrayList<>();

        synchronized (this)
        {
            minSupportRes    = mMinSupportedResolution;
            originalRes        = mOriginalResolution;

            // Entries whose minimum code rate exceeds the bitrate are skipped; the first
            // affordable one and every lower legal one are kept, highest first. E.g. legal [720P,
            // D1, CIF] with a bitrate between the minimums of D1 and 720P gives [D1, CIF].
            for (int i=0; i < mLegalResolutions.size(); i++)
            {
                String pixelId = mLegalResolutions.get(i);
                VideoBitrateParas pixelInfo = parasOTA.getPixelFormatInfo(pixelId);

                // If any legal resolution is missing from the OTA parameters, the whole lookup
                // ends with null.
                if (null == pixelInfo || null == pixelId)
                {
                    MediaLog.e(TAG, "getLegalResolutions, ERR, pixelInfo/pixelId is null");
                    return null;
                }

                if (isFoundMaxResolution)
                {
                    outResolutions.add(pixelInfo.getPixelId());
                    continue;
                }

                if (bitrate >= pixelInfo.getMinCodeRate())
                {
                    isFoundMaxResolution = true;
                    outResolutions.add(pixelInfo.getPixelId());
                }
            }
        }

        // This is the downgrade path: either nothing is affordable or the best affordable level is
        // below the current one.
        if (outResolutions.isEmpty() || (!outResolutions.isEmpty() &&
                (getIntValueByResolution(outResolutions.get(0)) - getIntValueByResolution(curResolution) < 0)))
        {
            for (int i=0; i < outResolutions.size(); )
            {
                tmpPixelId = outResolutions.get(i);
                // Drops entries below the min supported level or more than three levels under the
                // current one; with a null min its level of -100 never removes anything.
                if ( (getIntValueByResolution(tmpPixelId) - getIntValueByResolution(minSupportRes) < 0)
                    || (getIntValueByResolution(curResolution) - getIntValueByResolution(tmpPixelId) > 3))
                {
                    outResolutions.remove(i);
                    continue;
                }
                i++;
            }

            if (outResolutions.isEmpty())
            {
                // Falls back to the levels 3, 2 and 1 below current that are not under the
                // minimum, in ascending order; e.g. current D1 and min QCIF yields [QCIF, CIF],
                // since level 0 has no name.
                for (int i=3; i > 0; i--)
                {
                    tmpPixelId = getPixelId(curResolution, i);

                    if (null != tmpPixelId && getIntValueByResolution(tmpPixelId) - getIntValueByResolution(minSupportRes) >= 0)
                    {
                        outResolutions.add(tmpPixelId);
                    }
                }
            }
            else
            {
                // Appends the levels between the top kept entry and the current one, lowest first;
                // e.g. current 1080P with out [CIF] gives [CIF, D1, 720P].
                for (int i=3; i > 0; i--)
                {
                    tmpPixelId = getPixelId(curResolution, i);

                    if (null != tmpPixelId && getIntValueByResolution(tmpPixelId) - getIntValueByResolution(outResolutions.get(0)) > 0)
                    {
                        outResolutions.add(tmpPixelId);
                    }
                }
            }
        }

        if (outResolutions.isEmpty())
        {
            MediaLog.e(TAG, "getLegalResolutions, WARNING, can't get any resolution");
            return null;
        }

        // The sign picks the direction: negative steps down, positive steps up, and zero means the
        // current resolution is already the best fit, so finalResolutions stays null.
        int deltaLevel = getIntValueByResolution(outResolutions.get(0)) - getIntValueByResolution(curResolution);

        if (deltaLevel < 0)
        {
            finalResolutions = outResolutions;
        }
        else if (deltaLevel > 0)
        {
            finalResolutions = new ArrayList<String>();
            // The upgrade path takes the deltaLevel highest entries and inserts each at the front,
            // so they end up ascending. E.g. current CIF with out [720P, D1, CIF, QCIF] gives
            // delta 2 and [D1, 720P].
            for (int i=0; i < deltaLevel && i < outResolutions.size(); i++)
            {
                finalResolutions.add(0,outResolutions.get(i));
            }
        }

        MediaLog.i(TAG, "getLegalResolutions, originalRes:" + originalRes + ", curResolution:" + curResolution
                            + ", outResolutions:" + CommonMethods.convertListToString(outResolutions)
                            + ", finalResolutions:" + CommonMethods.convertListToString(finalResolutions));

        return finalResolutions;
    }

    /**
     * Maps ladder names to levels 5 for 1080P down to 1 for QCIF; null or unknown names give -100,
     * which makes any difference with a real level very large.
     */
    private int  getIntValueByResolution(String resolution)
    {
        if (null == resolution)
        {
            MediaLog.i(TAG, "getIntValueByResolution, ERR, resolution is null");
            return -100;
        }

        if (resolution.equals("1080P"))
        {
            return 5;
        }
        else if (resolution.equals("720P"))
        {
            return 4;
        }
        else if (resolution.equals("D1"))
        {
            return 3;
        }
        else if (resolution.equals("CIF"))
        {
            return 2;
        }
        else if (resolution.equals("QCIF"))
        {
            return 1;
        }
        else
        {
            MediaLog.i(TAG, "getIntValueByResolution, ERR, illegal resolution:" + resolution);
            return -100;
        }
    }

    /**
     * Returns the ladder name exactly deltaLevel levels below curRes, or null when that level
     * falls off the ladder or curRes is unknown; e.g. 720P with delta 2 gives CIF.
     */
    private String getPixelId(String curRes, int deltaLevel)
    {
        if (null == curRes)
        {
            MediaLog.e(TAG, "getPixelId, ERR, curRes is null");
            return null;
        }

        synchronized (this)
        {
            for (int i=0; i < mRefResolutions.size(); i++)
            {
                String  tmpStr = mRefResolutions.get(i);

                if (deltaLevel == getIntValueByResolution(curRes) - getIntValueByResolution(tmpStr))
                {
                    return tmpStr;
                }
            }
        }

        return null;
    }

}
