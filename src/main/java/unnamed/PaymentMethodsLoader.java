/*
 * Loads a list of payment methods from a bundled gzip resource. load first waits while the account
 * session is in state -2. It returns without reading unless the session check paired with this
 * loader's method id passes. Otherwise it decodes every record into a table keyed by provider code
 * and hands that table to ProviderList in one call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * Reads bundled gzip lists of payment methods for one method id and passes them to ProviderList.
 */
public final class PaymentMethodsLoader implements LoadTask
{
    private String resourcePath;
    private int methodId;

    /**
     * Each factory pairs one resource with a method id. The id is given to every record read from
     * that resource and selects the session check in load.
     */
    public static PaymentMethodsLoader createBeeline()
    {
        return new PaymentMethodsLoader("/services/beeline.gz", 1004);
    }

    public static PaymentMethodsLoader createMts()
    {
        return new PaymentMethodsLoader("/services/mts.gz", 1800);
    }

    public static PaymentMethodsLoader createMegafon()
    {
        return new PaymentMethodsLoader("/services/megafon.gz", 1801);
    }

    private PaymentMethodsLoader(String resourcePath, int methodId)
    {
        this.resourcePath = resourcePath;
        this.methodId = methodId;
    }

    public final void load(ProgressListener callback)
    {
        // Polls once a second; an interrupt is printed and the wait goes on.
        while (AccountSession.getInstance().getState() == -2)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // Each method id needs a different session condition. When it fails, nothing is read and
        // no progress is reported.
        if ((!AccountSession.getInstance().isAuthenticated() && methodId == 1004) ||
            (!AccountSession.getInstance().isPending() && methodId == 1800) ||
            (!AccountSession.getInstance().isDone() && methodId == 1801))
            return;

        if (callback != null)
            callback.showMessage("Загрузка способов оплаты");

        InputStream stream = null;
        try
        {
            stream = getClass().getResourceAsStream(resourcePath);
            GZIPInputStream gStream = new GZIPInputStream(stream);
            DataInputStream dataStream = new DataInputStream(gStream);

            // The stream is an int count followed by that many PaymentMethod records. Progress is
            // reported every 10 records.
            int count = dataStream.readInt();
            if (callback != null)
                callback.setProgressMax(count);

            Hashtable result = new Hashtable();
            int i = 0;
            do
            {
                if (i >= count)
                    break;
                // With a count of 25, progress is set to 0, 10 and 20.
                if (i % 10 == 0 && callback != null)
                    callback.setProgressValue(i);
                PaymentMethod type = new PaymentMethod(methodId);
                type.load(dataStream);
                // Keyed by providerCode, so a later duplicate replaces an earlier one.
                result.put(new Integer(type.providerCode), type);
                i++;
            }
            while (true);
            // The table is applied only after every record is read, so any exception skips
            // applyCodes and no partial list is applied.
            ProviderList.getInstance().applyCodes(result);
        }
        catch (Exception e)
        {
            ;
        }
        finally
        {
            // Runs whether or not reading succeeded; only the resource stream itself is closed
            // here.
            StreamUtil.close(stream);
        }
    }
}
