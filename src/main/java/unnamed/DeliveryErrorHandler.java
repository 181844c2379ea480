package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * Listener for a step of PaymentWizard. Every handler returns true.
 */
final class DeliveryErrorHandler implements ActionListener{
    private final PaymentWizard owner;
    
    DeliveryErrorHandler(PaymentWizard owner){
        this.owner = owner;
    }
    
    public boolean handleIndexAction(FormItem sender, String action, int index) {
        AppDisplay.alert("Ошибка", AlertType.ERROR, action);
        return true;
    }
    
    /**
     * The wizard advances only if the selected region has at least one branch with a non-empty note.
     * Otherwise it stays on this step and shows an error.
     */
    public boolean handleItemAction(FormItem sender,String action,RequestSender2 data,int index){
        Vector vector = PaymentWizard.getSelectedRegion(this.owner).getBranches();
        boolean result = false;
        for (int i=0;i<vector.size();++i ){
            if (!result){
                if (((Branch)vector.elementAt(i)).days!=null && ((Branch)vector.elementAt(i)).days.length()>0){
                    result = true;
                }
            }
        }
        if (result){
            owner.nextStep();
        }else{
            AppDisplay.alert("Ошибка", AlertType.ERROR, "Доставка карты в этот регион выбранным способом невозможна.");
        }
        return true;
    }
    
    /**
     * Shows the message passed in as an error alert.
     */
    public boolean handleItemSelected(FormItem source, String message, RequestSender2 data){
        AppDisplay.alert("Ошибка", AlertType.ERROR, message);
        return true;
    }

    public boolean handleItemCancel(FormItem source, String message, RequestSender2 data) {
        AppDisplay.alert("Ошибка", AlertType.ERROR, message);
        return true;
    }
}
