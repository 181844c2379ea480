/*
 * Loads bank providers from a bundled binary resource into ProviderRegistry, first making sure a
 * group provider with code 929 exists. The resource holds an int count and then that many records,
 * each an int code and a UTF name; each record becomes a BankProvider whose rank is its index. A
 * failed read ends loading without an error, and banks already added stay registered.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

final class BankDataLoader implements LoadTask{
    BankDataLoader(){
    }
    public void load(ProgressListener callback) {
                        if (callback!= null) callback.showMessage("Загрузка банков");
        ProviderRegistry registry = new ProviderRegistry();
        // The group is created only when the lookup finds none, so a repeated load adds it once.
        if (registry.findProvider(929)==null){
            Provider provider = new Provider(929);
            provider.isGroup = true;
            provider.name = "Погашение кредитов";
            provider.rank = 6;
            provider.code = 929;
            provider.register();
            ProviderRegistry.addProvider(provider);
        }
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/banks/banks");
            DataInputStream dis = new DataInputStream(is);
            int bankCount = dis.readInt();
                if (callback != null)
                    callback.setProgressMax(bankCount);
            for (int i=0; i<bankCount; i++){
                BankProvider bank = new BankProvider();
                bank.code = dis.readInt();
                bank.name = dis.readUTF();
                bank.rank = i;
                bank.register();
                ProviderRegistry.addProvider(bank);
                // Progress is sent only on every tenth bank: with 25 banks the listener sees 0, 10
                // and 20, never 25.
                if ((i % 10) == 0){
                        if (callback!= null)
                            callback.setProgressValue(i);
                }
            }
        }
        catch(Exception e){
            return;
        }
        finally{
            StreamUtil.close(is);
        }
    }
}
