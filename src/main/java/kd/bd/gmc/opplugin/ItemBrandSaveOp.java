/*
 * Registers ItemBrandSaveValidator on the brand save operation, so brand records are checked for
 * duplicate names within an application scope.
 */
package kd.bd.gmc.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class ItemBrandSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ItemBrandSaveValidator());
    }
}
