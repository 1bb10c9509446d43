/*
 * Lists the five input kinds a question can ask for.
 */
package strangers.chat.Model.common;

public enum QuestionType {
    FreeTextInput, SingleSelectInput,MultiSelectInput,DateInputInput, ImageInput

}
