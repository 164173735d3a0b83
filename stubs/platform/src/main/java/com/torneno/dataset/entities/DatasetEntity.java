// Stand-in for the host platform's DatasetEntity: the record type a mining process provider reads.
package com.torneno.dataset.entities;

import com.torneno.record.domain.RecordTypeDefinition;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "host_dataset")
public class DatasetEntity implements Serializable {
  @Id
  @GeneratedValue
  private Long id;

  @Column(name = "root_record_type_uuid")
  private String rootRecordTypeUuid;

  // Read-only join on the record type uuid, without a constraint (no row while the record type is not registered).
  @ManyToOne
  @NotFound(action = NotFoundAction.IGNORE)
  @JoinColumn(name = "root_record_type_uuid", referencedColumnName = "uuid", insertable = false, updatable = false,
      foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
  private RecordTypeDefinition recordTypeDefinition;

  public DatasetEntity() {
  }

  public DatasetEntity(String rootRecordTypeUuid) {
    this.rootRecordTypeUuid = rootRecordTypeUuid;
  }

  public String getRootRecordTypeUuid() {
    return rootRecordTypeUuid;
  }
}
