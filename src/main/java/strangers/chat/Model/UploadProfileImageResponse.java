/*
 * Wraps an Image in a ServiceResponse; with only an all-args constructor, every instance is built
 * from an image.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import strangers.chat.Model.common.Image;

@AllArgsConstructor
public class UploadProfileImageResponse extends ServiceResponse {
    @Getter
    @Setter
    Image image;
}
