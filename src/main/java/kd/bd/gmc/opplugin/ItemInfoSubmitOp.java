/*
 * Registers the item submit checks and the fields they need. onPreparePropertys loads the price,
 * material, attribute and class fields into the submitted entities. onAddValidators adds
 * ItemInfoSubmitValidator, which rejects items flagged hasattr that have no attribute rows;
 * beginOperationTransaction only runs the base behaviour.
 */
package kd.bd.gmc.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class ItemInfoSubmitOp extends AbstractOperationServicePlugIn {


	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// The validator reads hasattr, which this list makes sure is loaded on each submitted
		// entity.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("barcodenumber");
		fieldKeys.add("barcode");
		fieldKeys.add("currency");
		fieldKeys.add("retailprice");
		fieldKeys.add("memberprice");
		fieldKeys.add("retailunit");
		fieldKeys.add("material");
		fieldKeys.add("materialmasterid");
		fieldKeys.add("attr");
		fieldKeys.add("attrname");
		fieldKeys.add("attrnumber");
		fieldKeys.add("easnumber");
		fieldKeys.add("attrvalue");
		fieldKeys.add("hasattr");
		
		fieldKeys.add("itemclassentity.classstandardid");
		fieldKeys.add("itemclassentity.goodsclasssid");
		fieldKeys.add("itemclass");
	}
	
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ItemInfoSubmitValidator());
	}
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		
	}
	

	

}
